package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Jackson mix-in for Object, so it applies to every class: only fields are mapped (of any
 * visibility, as Gson writes them), getters and setters are ignored.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class IgnoreMethods {
}
