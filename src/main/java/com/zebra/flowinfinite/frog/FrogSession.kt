/*
 * Maps each session constant to a string name; one is defined.
 */
package com.zebra.flowinfinite.frog

enum class FrogSession(
    val sessionName: String
) {
    SESSION_EXAMPLE("session_example_1"),
    ;
}
