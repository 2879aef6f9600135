/*
 * Converts a map of extension properties to and from one text column, using Gson for JSON or the
 * shared Identifier.xstream for XML, chosen by getMapStyle(). mapToText and textToMap override the
 * Extension hooks and hand off to the format helpers, and the text itself sits in
 * extension_content. Any other style throws UnsupportedOperationException. A null or empty map
 * becomes null text, and null or empty text becomes an empty HashMap, so nothing empty is ever
 * written as "{}".
 */
package org.pelsator.jorm.domain;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import org.pelsator.jorm.jdbc.Identifier;

@Embeddable
@MappedSuperclass
public class FullExtension extends Extension{

	/**
	 * Large-object column that holds the serialized map; nothing here parses it, only the getter
	 * and setter below touch it.
	 */
	@Lob
	protected String extension_content;

	// MapStyle: 1 = JSON, 2 = XML
	@Override
	protected String mapToText(Map<String, Object> extension) {
		// Returning null keeps the column empty instead of holding an empty JSON or XML document.
		if(extension==null||extension.isEmpty()){
			return null;
		}
		if(this.getMapStyle()==MAPSTYLE_JSON){
			return mapToJson(extension);
		}
		if(this.getMapStyle()==MAPSTYLE_XML){
			return mapToXml(extension);
		}
		throw new UnsupportedOperationException("MapStyle "+this.getMapStyle()+" not support.");
		
	}

	@Override
	protected Map textToMap(String extension_content) {
		// An empty map is returned instead of null, so callers can iterate the result without a
		// null check.
		if(extension_content==null||extension_content.length()==0){
			return new HashMap(0);
		}
		if(this.getMapStyle()==MAPSTYLE_JSON){
			return jsonToMap(extension_content);
		}
		if(this.getMapStyle()==MAPSTYLE_XML){
			return xmlToMap(extension_content);
		}
		throw new UnsupportedOperationException("MapStyle "+this.getMapStyle()+" not support.");
		
	}
	
	protected String mapToJson(Map<String, Object> extension){
		if(extension==null||extension.isEmpty()){
			return null;
		}
		Gson gson = new Gson();
		return gson.toJson(extension);
	}
	protected Map jsonToMap(String extension_content){
		if(extension_content==null||extension_content.length()==0){
			return new HashMap(0);
		}
		Gson gson = new Gson();
		Map<String,Object> map = new LinkedHashMap<String,Object>();
		// The LinkedHashMap instance only supplies its raw class, and Gson builds and returns a
		// new map of that class without type arguments, so the instance created above is dropped.
		map = (Map<String,Object>)gson.fromJson(extension_content, map.getClass()); 
		return map;
	}
	protected String mapToXml(Map<String,Object> extension){
		if(extension==null||extension.isEmpty()){
			return null;
		}
		return Identifier.xstream.toXML(extension);
	}
	protected Map xmlToMap(String extension_content){
		if(extension_content==null||extension_content.length()==0){
			return new HashMap(0);
		}
		// The cast is unchecked; XML that does not describe a Map fails here with
		// ClassCastException.
		return (Map<String,Object>)Identifier.xstream.fromXML(extension_content);
	}

	@Override
	public String getExtension_content() {
		return extension_content;
	}

	@Override
	public void setExtension_content(String extension_content) {
		this.extension_content = extension_content;
	}


}
