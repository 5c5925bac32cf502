/*
 * Empty serializable base that subclasses extend to become Serializable.
 */
package com.nornerex.phoenix.entity.base;

import java.io.Serializable;

public class Model implements Serializable{

	private static final long serialVersionUID = -8058108735027573885L;

}
