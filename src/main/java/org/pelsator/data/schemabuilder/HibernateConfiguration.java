/*
 * Hibernate Configuration subclass whose added method returns this instance, so calls can be
 * chained.
 */
package org.pelsator.data.schemabuilder;

import org.hibernate.cfg.Configuration;

public class HibernateConfiguration extends Configuration{
    public HibernateConfiguration addSmthAnnotatedClass(final Class annotatedClass){
    	
    	return this;    	
    }
}
