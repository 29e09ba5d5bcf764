/*
 * List entry of id, title, subtitle and image, all empty by default.
 */
package com.jalladex.api.datastructure;

public class HealthInfoSimple
{
    public String id							= "";
    public String title							= "";
    public String subtitle						= "";
    public String image							= "";
}
