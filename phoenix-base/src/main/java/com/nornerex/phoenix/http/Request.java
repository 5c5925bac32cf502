/*
 * Empty request type, Serializable through its Model superclass, with no fields.
 */
package com.nornerex.phoenix.http;

import com.nornerex.phoenix.entity.base.Model;

public class Request extends Model{

    private static final long serialVersionUID = -2159932462763034555L;

}
