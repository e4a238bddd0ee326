// Small replacement for RongCloud's MessageContent: base of the message types, each tagged with @MessageTag.
package io.rong.imlib.model;

/**
 * Declares no encode here, unlike the library's content, which must turn itself into bytes.
 */
public abstract class MessageContent {
}
