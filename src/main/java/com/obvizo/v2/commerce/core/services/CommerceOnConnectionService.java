package com.obvizo.v2.commerce.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvizo.v2.commerce.core.data.CommerceRepository;

/**
 * Started when the network comes back: reloads the shop's infos and the bag, which may have
 * failed to load while offline.
 */
public class CommerceOnConnectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.loadCommerceInfos();
        repository.loadCommerceBag();
        // stopSelf(startId) stops the service only if no later start came in. The loads go on in
        // the repository after it stops.
        stopSelf(startId);
        // Not restarted if killed; the next reconnection starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
