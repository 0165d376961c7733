package com.privenex.tafad.ads;

import com.privenex.tafad.providers.AdProvider;
import com.privenex.tafad.providers.AdProviderSelector;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds approved ads grouped by provider and a sorted list that getNextAd walks round-robin.
 */
public class AdsPool {
    public static String TAG = "AdsPool";

    private Map<String, List<AdResource>> mGroupedAds;

    private Map<String, AdProvider> mProviders;

    private List<AdResource> mSortedAds;

    private AdProviderSelector mProviderSelector;
    private Random mRandom;

    private int mCursor=-1;

    public AdsPool(){
        mGroupedAds = new ConcurrentHashMap<>();
        mProviders = new ConcurrentHashMap<>();
        mSortedAds = new CopyOnWriteArrayList<>();
        mRandom=new Random();
        mRandom.setSeed(System.currentTimeMillis());

        mProviderSelector = new AdProviderSelector();
    }

    public AdProviderSelector providerSelector(){
        return mProviderSelector;
    }

    /**
     * Duplicates are checked by key within one provider group only; the same key under two
     * provider keys is kept twice.
     */
    public synchronized void addAd(AdResource ad){
        if (!mGroupedAds.containsKey(ad.getProviderKey())){
            mGroupedAds.put(ad.getProviderKey(), new ArrayList<AdResource>());
        }

        // Checking if not already added
        for (AdResource adResource : mGroupedAds.get(ad.getProviderKey())) {
            if(ad.getKey().equals(adResource.getKey())){
                return;
            }
        }

        mGroupedAds.get(ad.getProviderKey()).add(ad);
    }

    public synchronized  void addProvider(AdProvider provider){
        mProviders.put(provider.getKey(), provider);
    }


    /**
     * Returns a new list, so callers may change it without touching the pool; getSortedAds instead
     * returns the live list.
     */
    public synchronized List<AdResource> getAds(){
        List<AdResource> ads = new ArrayList<>();
        for( List <AdResource> list : mGroupedAds.values()){
            ads.addAll(list);
        }
        return ads;
    }
    /**
     * The cursor starts at -1, so the first call returns index 0 and it wraps to 0 after the last
     * ad. A re-sort does not reset it, so the walk continues from the old position.
     */
    public synchronized AdResource getNextAd(){
        if(mSortedAds.size() == 0)
            return null;

        mCursor++;
        if(mCursor >= mSortedAds.size()){
            // loop again
            mCursor = 0;
        }
        return mSortedAds.get(mCursor);
    }

    /**
     * The count is capped at the pool size so one call never repeats an ad. With 3 ads and cursor
     * -1, asking for 5 returns indexes 0, 1, 2 and shares the cursor with getNextAd.
     */
    public synchronized List<AdResource> getNextAds(int size){
        List<AdResource> nextAds =new CopyOnWriteArrayList<>();
        if(mSortedAds.size() == 0)
            return nextAds;

        if(size > mSortedAds.size()){
            size = mSortedAds.size();
        }
        for(int i=0; i < size ; ++i){
            AdResource ad = getNextAd();
            if(ad != null)
                nextAds.add(ad);
        }
        return nextAds;
    }


    public synchronized List<AdResource> getSortedAds(){
        return mSortedAds;
    }

    public synchronized void reset(){
        mProviders.clear();
        mGroupedAds.clear();
        mSortedAds.clear();
        mCursor = -1;
    }

    public synchronized void randomSort() {
        LogHelper.log(TAG,"randomSort  ");

        List<AdProvider> sortedProviders = new ArrayList<>(mProviders.values());

        // First we sort the provider from weakest to strongest
        // so this will be used when we choose the next ad by provider priority.
        Collections.sort(sortedProviders, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider p1, AdProvider p2) {
                if(p1.getPriority() > p2.getPriority())
                    return 1;
                else
                    return -1;
            }
        });

        List<String> providersByPriority = new CopyOnWriteArrayList<>();

        // Each provider gets a number of entries proportional to its share of the total priority (at least one),
        // e.g. [key1, key1, key2]
        int prioritiesSum =0;
        for (AdProvider provider : sortedProviders) {
            prioritiesSum += provider.getPriority();
        }
        for (AdProvider provider : sortedProviders) {
            // Entries are per hundred of the total. Priorities 1 and 3 give 25 and 75 entries; 1
            // and 999 give 1 (floored from 0) and 99.
            int numOfEntries = Math.max(1, (provider.getPriority()*100) / prioritiesSum);
            for(int i =0; i < numOfEntries; ++i){
                providersByPriority.add(provider.getKey());
            }
        }

        // draw from copies of the registered providers' ads, so the pool keeps its ads
        Map<String, List<AdResource>> groupedAds = new HashMap<>();
        int adsRefillCounter = 0;
        for (AdProvider provider : sortedProviders) {
            List<AdResource> ads = mGroupedAds.get(provider.getKey());
            if(ads == null)
                continue;
            // Copies are drawn from, so removing picked ads leaves mGroupedAds intact.
            groupedAds.put(provider.getKey(), new ArrayList<>(ads));
            adsRefillCounter += ads.size();
        }

        mSortedAds.clear();

        while(adsRefillCounter > 0){
            // choose a random provider according to its priority
            String key = providersByPriority.get(mRandom.nextInt(providersByPriority.size()));

            // get it's ads
            List<AdResource> ads = groupedAds.get(key);
            if(ads == null)
                continue;

            // get a random ad that belongs to this provider
            int idx = mRandom.nextInt(ads.size());

            // store it in the pool sorted
            mSortedAds.add(ads.get(idx));
            // remove this ad from the provider to not choose it twice later
            ads.remove(idx);

            adsRefillCounter--;

            // after there is no more ads of this provider remove the provider entries from providersByPriority
            if(ads.size() == 0){
                groupedAds.remove(key);
                // Removing while iterating works because providersByPriority is a
                // CopyOnWriteArrayList; the loop walks a snapshot.
                for(String keyPk:providersByPriority){
                    if(keyPk.equals(key))
                        providersByPriority.remove(keyPk);
                }
            }
        }

    }

    /**
     * Lowest-priority provider's ads come first, each group in insertion order.
     */
    public synchronized void simpleSort() {
        LogHelper.log(TAG,"simpleSort  ");

        List<AdProvider> sortedProviders = new ArrayList<>(mProviders.values());

        // First we sort the provider from weakest to strongest
        // so this will be used when we choose the next ad by provider priority.
        Collections.sort(sortedProviders, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider p1, AdProvider p2) {
                if(p1.getPriority() > p2.getPriority())
                    return 1;
                else
                    return -1;
            }
        });

        mSortedAds.clear();
        for (AdProvider provider : sortedProviders) {
            List<AdResource> ads = mGroupedAds.get(provider.getKey());
            if(ads == null)
                continue;
            mSortedAds.addAll(ads);
        }
    }

    public synchronized void sortAds() {
        simpleSort();
    }

}
