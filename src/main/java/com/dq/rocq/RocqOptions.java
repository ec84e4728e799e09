package com.dq.rocq;

/**
 * Configuration options for RocqAnalytics
 */

public class RocqOptions {

    private int flushAt;
    private int flushAfter;
    private int maxQueueSize;
    private long maxSessionTime;
    private boolean debug;

    /**
     * Creates options with default values
     */
    public RocqOptions() {
        this(false, 20, RocqDefaults.DEFAULT_FLUSH_AFTER, 10000, RocqDefaults.DEFAULT_MAX_SESSION_TIME);
    }

    RocqOptions(boolean debug, int flushAt, int flushAfter, int maxQueueSize, long maxSessionTime) {
        setDebug(debug);
        setFlushAt(flushAt);
        setFlushAfter(flushAfter);
        setMaxQueueSize(maxQueueSize);
        setMaxSessionTimeOut(maxSessionTime);
    }

    /**
     * Gets the interval used to adjust how often data is sent to the server
     * 
     * @return the flushAfter interval
     * @see #setFlushAfter(int)
     */
    public int getFlushAfter() {
        return flushAfter;
    }

    /**
     * Gets the queue size at which data is sent
     * 
     * @return the size of the queue
     * @see #setFlushAt(int)
     */
    public int getFlushAt() {
        return flushAt;
    }

    /**
     * Gets the maximum number of messages stored in the queue.
     * 
     * @return the maximum queue size
     * @see #setMaxQueueSize(int)
     */
    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    /**
     * Gets the application session timeout
     * 
     * @return the session timeout
     * @see #setMaxSessionTimeOut(long)
     */
    public long getMaxSessionTime() {
        return maxSessionTime;
    }

    /**
     * Gets the debug setting for RocqAnalytics. Default: <code>false</code>
     * 
     * @return the current debug setting
     * @see #setDebug(boolean)
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Turns the debug mode for RocqAnalytics on or off.
     * 
     * @param debug
     *            the debug setting
     * @return the options for method chaining
     * @see #isDebug()
     */
    public RocqOptions setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Sets the interval used to adjust how often data is sent to the server
     * 
     * @param afterMilliseconds
     *            the interval, must be greater than 50
     * @return the options for method chaining
     * @throws IllegalArgumentException
     *             if afterMilliseconds is <= 50
     * @see #getFlushAfter()
     */
    public RocqOptions setFlushAfter(int afterMilliseconds) {
        if (afterMilliseconds <= 50)
            throw new IllegalArgumentException("RocqAnalytics RocqOptions #flushAfter must be greater than 50.");
        this.flushAfter = afterMilliseconds;
        return this;
    }

    /**
     * Sets the size of the queue on the client at which data is sent.
     * 
     * @param queueSize
     *            the size of the queue, must be > 0
     * @return the options for method chaining
     * @throws IllegalArgumentException
     *             if queueSize is < 1
     * @see #getFlushAt()
     */
    public RocqOptions setFlushAt(int queueSize) {
        if (queueSize <= 0)
            throw new IllegalArgumentException("RocqAnalytics RocqOptions #flushAt must be greater than 0.");
        this.flushAt = queueSize;
        return this;
    }

    /**
     * Sets the maximum number of messages to be stored in the queue.
     *
     * @param maxQueueSize
     *            the maximum queue size
     * @return the options for method chaining
     * @throws IllegalArgumentException
     *             if flushAfter is <= 0
     * @see #getMaxQueueSize()
     */
    public RocqOptions setMaxQueueSize(int maxQueueSize) {
        if (flushAfter <= 0)
            throw new IllegalArgumentException("RocqAnalytics RocqOptions #flushAfter must be greater than 0.");
        this.maxQueueSize = maxQueueSize;
        return this;
    }

    /**
     * Sets the application session timeout
     * 
     * @param maxSessionTime
     *            the session timeout, must be greater than 1000
     * @return the options for method chaining
     * @throws IllegalArgumentException
     *             if maxSessionTime is <= 1000
     * @see #getMaxSessionTime()
     */
    public RocqOptions setMaxSessionTimeOut(long maxSessionTime) {
        if (maxSessionTime <= 1000)
            throw new IllegalArgumentException("RocqAnalytics RocqOptions #sessiontimeout must be greater than 1000.");
        this.maxSessionTime = maxSessionTime;
        return this;
    }

}
