package com.nornerex.phoenix.service;

import java.util.List;

/**
 * Extends BaseService, so every implementation must also be Serializable.
 */
public interface  IService<T> extends BaseService {
	
	/**
	 * 新增
	 */
	Long save(T obj);
	/**
	 * 根据主键ID 删除
	 */
	Long deleteById(Long id);
	/**
	 * 根据主键ID查询
	 */
	T selectById(Long id);
	
	/**
	 * 根据主键ID修改
	 * @param obj 含主键
	 */
	Long updateById(T obj);
	/**
	 * 自定义查询
	 * @param obj 含查询条件
	 * @return 对象的集合
	 */
	List<T> selectByIndex(T obj);
}
