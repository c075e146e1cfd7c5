package com.lanlalor.framework.exceptions

import android.net.NetworkInfo

/** HTTP 400. */
class BadRequestException(message: String?) : Exception(message)

/** HTTP 401. */
class UnAuthorizeException(message: String?) : Exception(message)

/** HTTP 403. */
class ForbiddenException(message: String?) : Exception(message)

/** HTTP 404. */
class NotFoundException(message: String?) : Exception(message)

/** HTTP 422. */
class ValidationException(message: String?) : Exception(message)

/** HTTP 500. */
class ServerErrorException(message: String?) : Exception(message)

/** HTTP 501. */
class NotImplementedException(message: String?) : Exception(message)

/** No connected network (the callers hand in the active NetworkInfo, null when there is none). */
class InternetAccessException(networkInfo: NetworkInfo?, message: String?) : Exception(message)
