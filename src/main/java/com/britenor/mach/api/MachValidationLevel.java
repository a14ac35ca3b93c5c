/*
 * Names two validation levels, STRICT and FORGIVING.
 */
package com.britenor.mach.api;

public enum MachValidationLevel {STRICT, FORGIVING}
