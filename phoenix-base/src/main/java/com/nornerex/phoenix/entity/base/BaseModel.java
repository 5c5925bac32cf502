package com.nornerex.phoenix.entity.base;

/**
 * Root of the entities that a DAO stores.
 */
public class BaseModel extends Model {

	private static final long serialVersionUID = 3961416473617356917L;

}
