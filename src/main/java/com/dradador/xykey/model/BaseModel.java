/*
 * Empty common supertype that every model class below extends.
 */
package com.dradador.xykey.model;

public class BaseModel {
}
