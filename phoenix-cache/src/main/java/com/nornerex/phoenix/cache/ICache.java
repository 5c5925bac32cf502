package com.nornerex.phoenix.cache;

import java.util.Collection;
import java.util.Map;

/**
 * package : com.nornerex.phoenix.cache <br>
 * Description : 缓存的主接口
 * 该接口将内部所使用的具体缓存方式的缓存的高速获取方法进行统一描述。
 * 详细调用请见实现类
 *
 * @param <K> -key 的类型
 * @param <V> -value 的类型
 */
public interface ICache<K,V> {

    /**
     * 该方法是该旗下类的统一方法 无参有return一个String
     * @return cacheName
     */
    String getName();

    /**
     * 根据键得到获取期望返回类型值的方法
     * @param k -待获取的key
     * @return 根据key从缓存中得到的value值
     */
    public V get(K k);

    /**
     * 批量获取keys 的value以Map<k,v>的形式返回
     * @param keys -需要得到value的keys
     * @return key与value的map集合
     */
    public Map<K,V> get(Collection<K> keys);

    /**
     * 添加一个元素到缓存中
     * @param k -key
     * @param v -value
     */
    public void put(K k, V v);

    /**
     * 添加一个元素到缓存，并设置超时时长
     * @param k -key
     * @param v -value
     * @param ttl -Time To Live 存活时长
     */
    public void put(K k, V v, int ttl);

    /**
     * 批量添加元素到缓存
     * @param kv -key value map
     */
    public void put(Map<? extends K, ? extends V> kv);

    /**
     * 删除某个缓存key的元素
     * @param k -key
     */
    public void remove(K k);

    /**
     * 根据多个key 批量删除缓存
     * @param keys -想要删除的key集合
     */
    public void remove(Collection<K> keys);
}
