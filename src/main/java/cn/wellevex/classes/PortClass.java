/*
 * Data holder for one port with its ID, port, province, country and land names, all defaulting to
 * empty strings.
 */
package cn.wellevex.classes;

public class PortClass {
    public String ID = "";
    public String LandName = "";
    public String CountryName = "";
    public String ProvinceName = "";
    public String PortName = "";
}
