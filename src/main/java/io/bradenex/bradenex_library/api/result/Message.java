package io.bradenex.bradenex_library.api.result;

/**
 * The message object of an NBV answer.
 */
public class Message {
}
