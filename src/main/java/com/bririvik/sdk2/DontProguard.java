package com.bririvik.sdk2;

/**
 * Marker for classes whose names and members the game reaches by name (Unity, reflection) and that an
 * obfuscator must therefore keep as they are.
 */
public interface DontProguard
{
}
