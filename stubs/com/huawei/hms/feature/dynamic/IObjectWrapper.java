package com.huawei.hms.feature.dynamic;

/**
 * Stand-in for the HMS dynamic module library (not served): an object handed to a module.
 */
public interface IObjectWrapper {
}
