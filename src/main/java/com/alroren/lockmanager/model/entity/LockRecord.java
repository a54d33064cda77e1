/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class LockRecord implements Serializable{
}
