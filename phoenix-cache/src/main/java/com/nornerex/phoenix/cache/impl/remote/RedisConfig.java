/*
 * Redis client settings: servers, an optional master name, password, pool size and entry lifetime.
 */
package com.nornerex.phoenix.cache.impl.remote;

/**
 * Redis 客户端配置。有 masterName 时为哨兵模式，servers 即哨兵地址
 */
class RedisConfig {

    private String servers;

    private String masterName;

    private String password;

    /**
     * Number of connections in the pool, 10 unless set.
     */
    private int poolSize = 10;

    /** time-to-live in milliseconds; 0 or less means no expiry */
    private long ttl;

    private boolean ehSerialize;

    public boolean isSentinel() {
        // A null, empty or whitespace-only master name means plain servers, not sentinel mode; "
        // ", for example, gives false.
        return masterName != null && !masterName.trim().isEmpty();
    }

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setEhSerialize(boolean ehSerialize) {
        this.ehSerialize = ehSerialize;
    }
}
