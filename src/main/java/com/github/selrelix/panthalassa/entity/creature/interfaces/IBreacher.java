/*
 * Declares an empty marker interface; implementing it adds no methods or state to a class.
 */
package com.github.selrelix.panthalassa.entity.creature.interfaces;

public interface IBreacher {}
