/*
 * Lists three subscription states: none, valid and expired.
 */
package com.fenmebex.docconverter.utils;

public enum KodluBilgiler$SUBSCRIPTIONSTATUS {

    NO_SUBSCRIPTION, VALID, EXPIRED
}
