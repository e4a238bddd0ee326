// Small replacement for RongCloud's MessageTag: the object name a message content type is sent under.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /**
     * No flag member here, unlike the library's tag, whose flag marks a message type as stored or
     * counted.
     */
    String value();
}
