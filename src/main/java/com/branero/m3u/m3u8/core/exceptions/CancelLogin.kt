/*
 * Marks a cancelled login so callers can tell it apart from failures.
 */
package com.branero.m3u.m3u8.core.exceptions

class CancelLogin(response: String): Exception(response){
}
