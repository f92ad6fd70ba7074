package model

/** A question of the FAQ with its answer. */
class FaqItem(val question: String, val answer: String)
