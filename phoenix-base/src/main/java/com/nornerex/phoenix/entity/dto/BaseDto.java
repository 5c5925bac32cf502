/*
 * Gives subclasses a way to build a new instance of a given Model class, filled from their own
 * same-named bean properties.
 */
package com.nornerex.phoenix.entity.dto;

import com.nornerex.phoenix.entity.base.Model;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;

public class BaseDto extends Model{

    private static final long serialVersionUID = 8277051077777668279L;

	public <T extends Model> T toModel(Class<T> clazz) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The target class needs an accessible no-argument constructor; otherwise the reflective
        // exception propagates to the caller.
        T t = clazz.newInstance();
        // Destination comes first, then source; same-named properties are copied.
        BeanUtils.copyProperties(t, this);
        return t;
    }

}
