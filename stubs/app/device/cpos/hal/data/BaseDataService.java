/* Stand-in for the hybrid terminal's card data service (not served: no terminal here). */
package app.device.cpos.hal.data;

public class BaseDataService {
}
