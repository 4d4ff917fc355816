package com.ixretia.persistence;

class RetryPolicyFactory$1 {}
