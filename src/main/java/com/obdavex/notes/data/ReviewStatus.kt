package com.obdavex.notes.data

/** How well a review card is known. */
enum class ReviewStatus { PENDING, CONFUSED, UNDERSTOOD }
