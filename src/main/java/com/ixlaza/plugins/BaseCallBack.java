/*
 * One-method callback through which asynchronous results reach callers untyped.
 */
package com.ixlaza.plugins;

public interface BaseCallBack {
    public void Exec(Object obj);
}
