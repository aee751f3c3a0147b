package com.obtador.tools.markdown;

/**
 * An event that screens receive through EventInterface.
 */
public class RxEvent {
}
