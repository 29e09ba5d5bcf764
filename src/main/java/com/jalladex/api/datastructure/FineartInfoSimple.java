/*
 * List entry of four strings, each empty by default.
 */
package com.jalladex.api.datastructure;

public class FineartInfoSimple
{
    public String id							= "";
    public String title							= "";
    public String subtitle						= "";
    public String image							= "";
}
