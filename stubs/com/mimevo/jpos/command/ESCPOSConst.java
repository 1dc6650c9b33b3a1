/*
 * Stand-in for ESCPOSConst of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.command;

/**
 * Constants of the ESC/POS command set, shared by LKPrint.
 */
public interface ESCPOSConst {
}
