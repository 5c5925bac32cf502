/*
 * Data-access contract for BaseModel subtypes: writes return a Long, while lookups and deletes
 * take a Long id.
 */
package com.nornerex.phoenix.dao;

import com.nornerex.phoenix.entity.base.BaseModel;

import java.util.List;

public interface IDao<T extends BaseModel> {
    public Long insert(T t);

    public Long batchInsert(List<T> list);

    public T selectById(Long id);

    public Long deleteById(Long id);

    public Long update(T t);
}
