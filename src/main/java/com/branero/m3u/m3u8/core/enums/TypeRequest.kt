/*
 * Defines four fixed request kinds, compared as enum constants.
 */
package com.branero.m3u.m3u8.core.enums

enum class TypeRequest {

    RECENTS,
    POPULER,
    GENERAL,
    MOST_VIEWER


}
