/*
 * A single string property in which a model keeps its extension content.
 */
package org.pelsator.jorm.domain.extension;

/**
 * 持有扩展字段内容的模型, Extension 通过它读写扩展字段
 */
public interface IExtensionModel {

	public String getExtension_Content();

	public void setExtension_Content(String content);
}
