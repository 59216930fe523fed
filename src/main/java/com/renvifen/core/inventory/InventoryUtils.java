/*
 * Helpers for the inventory manager that decide whether a line item's remote content should be
 * predownloaded, delete downloaded content with an optional confirmation dialog, and turn line
 * items into commodity credit requests, either one at a time or as a linked batch whose last
 * request carries the caller's handler.
 */
package com.renvifen.core.inventory;

import android.content.Context;
import android.content.DialogInterface;

import com.cydero.io.FileUtils;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.inventory.api.CommodityCreditRequest;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.OnAssetsCleanedListener;
import com.renvifen.core.inventory.metadata.GenericDownloadableMetadata;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.config.Flags;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class InventoryUtils {

    /**
     * Returns null unless predownloading is enabled, content has never been deleted, and the
     * metadata describes existing remote content. A returned downloader checks files with SHA-1.
     */
    static ContentDownloader getContentDownloader(InventoryLineItem item) {
        ContentDownloader downloader = null;
        GenericDownloadableMetadata metadata = item.getMetadataAs(GenericDownloadableMetadata.class);
        // Once cleanAllDownloads sets has_deleted_content, this check turns predownloading off for
        // every item.
        if(!Flags.getFlag(R.bool.has_deleted_content) && Settings.getMutableBoolean(R.bool.predownloading_enabled) && metadata != null && metadata.exists() && metadata.isRemote()) {
            downloader = ContentDownloaderFactory.contentDownloader(metadata.getContentUrl());
            downloader.withHashingFunction(ContentDownloader.HashingFunction.SHA_1);
        }
        return downloader;
    }

    public static void cleanAllDownloads(){
        try {
            // The flag is set before the deletion, so predownloading stays off even when the
            // delete throws.
            Flags.setFlag(R.bool.has_deleted_content, true);
            // Deletes the "unzipped" directory under the app's files directory. An IOException is
            // logged and not rethrown.
            FileUtils.delete(new File(Application.getContext().getFilesDir(), "unzipped"));
        } catch (IOException e) {
            Timber.e(e, "IO exception");
        }
    }

    /**
     * Deletion runs only on the positive button, and cancel just dismisses the dialog. The
     * optional listener is notified even if the deletion logged an IOException.
     */
    public static void promptToCleanAllDownloads(final Context context, final OnAssetsCleanedListener listener){
        new AlertDialogBuilder(context).setTitle(R.string.settings_preference_delete_downlaoded_assets_title)
                .setMessage(R.string.settings_prompt_delete_downloaded_assets)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InventoryUtils.cleanAllDownloads();
                        if (listener != null){
                            listener.onAssetsCleaned();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static APIRequest generateCreditRequestRequest(String referenceId, InventoryLineItem item) {
        CommodityCreditRequest creditRequest = new CommodityCreditRequest();

        int commodityId = item.getCommodityId();
        // An id of 0 is left off the request, which then identifies the commodity by its key
        // alone. The key is always set.
        if(commodityId != 0) {
            creditRequest.setCommodityId(commodityId);
        }
        creditRequest.setMemo(item.getMemo());
        creditRequest.setQuantity(item.getQuantity());
        creditRequest.setCommodityKey(item.getCommodityKey());
        // Positive quantities are booked as a bonus and zero or negative ones as use. For example,
        // a quantity of -2 gives IN_GAME_USE.
        boolean creditType = item.getQuantity() > 0;
        creditRequest.setLedgerEntryType(creditType ? Enums.LedgerEntryType.IN_GAME_BONUS : Enums.LedgerEntryType.IN_GAME_USE);
        creditRequest.setReferenceId(referenceId);

        return creditRequest.toAPIRequest();
    }

    public static BatchedRequest generateBatchedCreditRequestRequest(String referenceId, InventoryLineItem[] changes, final TypedAsyncHttpResponseHandler<InventoryGetResponse> responseHandler) {

        BatchedRequestDto adjustmentContainer = new BatchedRequestDto();
        List<APIRequest> adjustmentRequests = new ArrayList<APIRequest>();

        // be sure not to send 0 quantities
        for(InventoryLineItem lineItem : changes) {
            if(lineItem.getQuantity() != 0)
                adjustmentRequests.add(InventoryUtils.generateCreditRequestRequest(referenceId, lineItem));
        }

        // Holds the id of the last request added, so each new request is linked to the one before
        // it, forming a chain such as A to B to C.
        UUID previousId = null;
        for(APIRequest request : adjustmentRequests) {
            // because we're linking these, and need a response handler
            request.setHttpResponseHandler(DefaultHttpResponseHandler.INSTANCE);
            if(previousId == null) {
                // it's the first one
                previousId = adjustmentContainer.addRequest(request);
            }
            else {
                // it's after the first
                previousId = adjustmentContainer.addRequest(previousId, request);
            }
        }
        // Only the last request gets the caller's handler, so its response is handled once per
        // batch. If every quantity was zero the batch is empty and the handler is never attached.
        if(adjustmentRequests.size() != 0) {
            adjustmentRequests.get(adjustmentRequests.size()-1).setHttpResponseHandler(responseHandler);
        }
        return new BatchedRequest(adjustmentContainer);
    }

}
