package com.obvizo.v2.commerce.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceRepository;

/**
 * Loads the shop's data at the app's start (the shop's infos come with the repository), so that
 * the bag and the payment services are there when a shop screen first shows.
 */
public class CommercePreloadService extends Service {

    public static void startService() {
        // The application context ties the service to no screen.
        GBApplication.getAppContext().startService(new Intent(GBApplication.getAppContext(), CommercePreloadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.loadCommerceBag();
        repository.loadPaymentServices();
        // The loads are only started here; the service stops at once and is not recreated if
        // killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
