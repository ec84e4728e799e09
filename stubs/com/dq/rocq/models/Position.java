/*
 * Stand-in for the Rocq analytics SDK's Position (the SDK's missing class): where on the screen the
 * control of a tracked event sits.
 */
package com.dq.rocq.models;

public enum Position {
    LEFT, CENTER, RIGHT
}
