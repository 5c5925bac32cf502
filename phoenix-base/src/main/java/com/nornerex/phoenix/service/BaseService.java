package com.nornerex.phoenix.service;

import java.io.Serializable;

/**
 * 服务层接口父接口
 */
public interface BaseService extends Serializable {

}
