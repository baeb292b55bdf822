package com.zaldanex.allclass.lib_common

/**
 * json解析异常类
 */
class MoshiParserException(t: Throwable) : Exception(t)
