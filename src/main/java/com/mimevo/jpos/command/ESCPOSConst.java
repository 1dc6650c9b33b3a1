package com.mimevo.jpos.command;

/**
 * Constants of the ESC/POS command set, shared by LKPrint.
 */
public interface ESCPOSConst {
}
