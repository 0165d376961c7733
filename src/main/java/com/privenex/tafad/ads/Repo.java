/*
 * Decides which ads may be used and which need their approval checked, using the local approvals
 * table as a cache. getSelectionForApproval picks ads whose cached record is missing, stale or
 * pending. updateApprovals writes the answers back with a fresh timestamp. getApprovedAds then
 * filters an ad list down to those with an APPROVED record. The staleness window comes from
 * SettingsManager's ads cache timeout.
 */
package com.privenex.tafad.ads;

import android.content.Context;

import com.privenex.tafad.settings.SettingsManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Repo {
    public static String TAG = Repo.class.getSimpleName();
    private Context mContext;

    private ApprovalDao mApprovalDao;
    private SettingsManager mSettingsManager;

    public Repo(Context context) {
        mContext = context;
        mApprovalDao = new ApprovalDao(context);
        mSettingsManager = SettingsManager.i(context);


    }

    public List<AdResource> getApprovedAds(List<AdResource> adList) {
        // Works on a copy, so changes made to the caller's list during the scan do not affect the
        // result.
        List<AdResource> adListCopy = new CopyOnWriteArrayList<>(adList);
        List<AdResource> approvedAds = new CopyOnWriteArrayList<>();

        List<String> keys = new CopyOnWriteArrayList<>();
        for(AdResource resource : adListCopy) {
            keys.add(resource.getKey());
        }

        List<ApprovalResource> approvalList = mApprovalDao.getApproved(keys);
        // The result keeps the input order. Each matched approval is removed, so one approval row
        // admits at most one ad: for ads with keys [k1, k2, k1] and an approved row only for k1,
        // only the first ad is returned.
        for(AdResource resource :  adListCopy) {
            Iterator<ApprovalResource> it = approvalList.iterator();
            while (it.hasNext()) {
                ApprovalResource approval = it.next();
                if(approval.getKey().equals(resource.getKey())) {
                    it.remove();
                    approvedAds.add(resource);
                    break;
                }
            }
        }
        return approvedAds;
    }

    public List<AdSelectionResource> getSelectionForApproval(List<AdResource> adList) {
        List<AdResource> adListCopy = new CopyOnWriteArrayList<>(adList);
        List<AdSelectionResource> approvalList = new CopyOnWriteArrayList<>();

        List<String> keys = new CopyOnWriteArrayList<>();
        for(AdResource resource : adListCopy) {
            keys.add(resource.getKey());
        }

        // The timeout is subtracted from the current epoch milliseconds, so it is treated as
        // milliseconds. With now at 10,000,000 and a timeout of 3,600,000, the cutoff is
        // 6,400,000.
        long cacheTimeout = System.currentTimeMillis() - mSettingsManager.getAdsCacheTimeout();
        for(AdResource resource :  adListCopy) {
            ApprovalResource approvalResource = mApprovalDao.findByKey(resource.getKey());
            if(approvalResource != null) {
                // With that cutoff, a record updated at 6,000,000 is queued again; one updated at
                // 9,000,000 is queued only while still PENDING.
                boolean shouldRefresh = approvalResource.getUpdatedAt().getTimeInMillis() < cacheTimeout;
                shouldRefresh = shouldRefresh || (approvalResource.getStatus() == ApprovalResource.Status.PENDING);
                if( shouldRefresh) {
                    approvalList.add(new AdSelectionResource(approvalResource.getKey()));
                }

            } else {
                // Ads with no stored record are always queued for approval.
                approvalList.add(new AdSelectionResource(resource.getKey()));
            }
        }


        return approvalList;
    }

    public void updateApprovals(List<ApprovalResource> approvalList) {

        mApprovalDao.getAll();
        for(ApprovalResource approvalResponseItem : approvalList) {

            boolean isNew = false;
            ApprovalResource approvalResource = mApprovalDao.findByKey(approvalResponseItem.getKey());
            if(approvalResource == null) {
                isNew = true;
                approvalResource = new ApprovalResource();
                approvalResource.setKey(approvalResponseItem.getKey());
            }

            approvalResource.setStatus(approvalResponseItem.getStatus());

            // Stamping the current time restarts the cache window that getSelectionForApproval
            // measures against, even when the status did not change.
            approvalResource.setUpdatedAt(System.currentTimeMillis());
            if(isNew) {
                mApprovalDao.add(approvalResource);
            } else {
                mApprovalDao.update(approvalResource);
            }

        }
        mApprovalDao.getAll();
    }

}
