/*
 * Name and address of a found computer. equals and hashCode use only the address, which must not
 * be null, so a set keeps one entry per address.
 */
package com.fenmebex.docconverter.utils;

/**
 * A computer found on the network; two are the same computer when their addresses are.
 */
public class ComputerParcelable {
    public final String name;
    public final String address;

    public ComputerParcelable(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ComputerParcelable && address.equals(((ComputerParcelable) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
