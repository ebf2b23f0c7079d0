package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

/**
 * Jackson mix-in: a type it is attached to (Paint, SpecialKSentence.WordK) is skipped wherever it
 * appears as a property, so its fields are neither read nor written.
 */
@JsonIgnoreType
public abstract class IgnoreType {
}
