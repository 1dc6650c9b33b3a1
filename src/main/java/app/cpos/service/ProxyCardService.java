/*
 * Wraps a remote ICardService, fetched from the DeviceManager with the inherited cardServiceCode,
 * and reports its status as the card status.
 */
package app.cpos.service;

import app.cpos.card.BaseCardService;
import app.cpos.ipc.ICardService;

public
class ProxyCardService extends BaseCardService {
    private ICardService service = null;

    public ProxyCardService(DeviceManager manager) {
        String tag = "CPos" + ProxyCardService.class.getSimpleName();
        service = ICardService.Stub.asInterface(manager.getCposImpl(cardServiceCode));
    }

    @Override
    public int getCardStatus() {
        try {
            // Any exception from this call, including a null service, maps to -1.
            return service.getStatus();
        } catch (Exception e1) {
            return -1;
        }
    }
}
