package com.mimevo.jpos.printer;

import com.mimevo.jpos.command.ESCPOSConst;

/**
 * <code>LKPrint</code> is an interface to print POS.
 * 
 */
public interface LKPrint extends ESCPOSConst {
}
