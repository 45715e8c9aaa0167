/*
 * Holds mutable top-level settings: two CDN hosts, area and role numbers, and a domain-replace
 * flag with old and new hosts.
 */
package com.ixnelin.moment.core

// CDN hosts
var qnZhHost = "http://cdn.example/"
var qnAsiaHost = "http://cdn-asia.example/"

var currentArea = 1

var currentUserRole = 4

var isDomainReplace = false
var oldHostUrl = ""
var newHostUrl = ""
