// Stand-in for the Alibaba security SDK: the error its initialization can throw.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
}
