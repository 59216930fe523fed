package com.renvifen.core.modules.newGameMenu.api.v2;

/**
 * An empty type that declares no fields or behaviour of its own.
 */
public class Message
{
}
