/*
 * Plain data holder pairing a numeric entity id with its type string.
 */
package com.sensorsdata.sf.core.diagnoseinfo.entity;

public class Entity {
    public int entity_id;
    public String entity_type;
}
