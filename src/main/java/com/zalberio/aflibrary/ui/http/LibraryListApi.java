package com.zalberio.aflibrary.ui.http;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.util.JsonParsers;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

/*
 * LibraryListApi เป็นคลาสที่ใช้ในการดึงข้อมูลจาก API ของ Library
 * เพื่อดึงข้อมูลของห้องสมุดตามที่ระบุ เช่น ห้องสมุดของหนังสือหรือผู้ใช้งาน
 */
public final class LibraryListApi extends BaseApiClient {

    /**
     * ตัวสร้างของ LibraryListApi ที่รับ context เข้ามา
     *
     * @param context บริบทของแอปพลิเคชัน
     */
    public LibraryListApi(Context context) {
        super(context);
    }

    /**
     * ฟังก์ชันที่ใช้ในการดึงข้อมูลห้องสมุดของหนังสือจาก API
     *
     * @param bookId ID ของหนังสือที่ต้องการดึงห้องสมุด
     * @param paginationLinks ข้อมูลลิงก์สำหรับการเลื่อนหน้า
     * @param listener ตัวรับสำหรับ callback ผลลัพธ์
     * @param progressBar ProgressBar สำหรับแสดงสถานะการโหลด
     */
    public final void getBookLibraries(
            String bookId,
            @Nullable PagingLinks paginationLinks,
            @NotNull PagingCallback<Library> listener,
            @Nullable ProgressBar progressBar
    ) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        String endpoint = "books/" + bookId + "/libraries";

        // สร้าง PagingLinks ใหม่ถ้า paginationLinks เป็น null
        PagingLinks links = paginationLinks == null
                ? PagingLinks.Companion.newInstance(this.context, endpoint)
                : paginationLinks;

        // A null next link means the previous page was the last one, so the listener gets an empty
        // result and no request is made.
        if (links.getNext() == null) {
            // ถ้าไม่มี next link ให้ส่ง callback แบบ empty
            listener.onError(null);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Reaching here requires a next link, so every request fetches a page that has not been
        // fetched yet.
        getNextPagingData(links, (responseObject, error) ->
                onLibrariesPage(listener, progressBar, responseObject, error)
        );
    }

    /**
     * ฟังก์ชัน callback สำหรับจัดการกับผลลัพธ์ของห้องสมุดของหนังสือ
     *
     * @param listener ตัวรับสำหรับ callback ผลลัพธ์
     * @param progressBar ProgressBar สำหรับแสดงสถานะการโหลด
     * @param responseObject ข้อมูลการตอบกลับที่ได้รับ
     * @param error ข้อมูลข้อผิดพลาดที่เกิดขึ้น
     */
    private static final void onLibrariesPage(
            PagingCallback<Library> listener,
            ProgressBar progressBar,
            PagingResponse responseObject,
            ErrorResponse error
    ) {
        // A failed request is passed on to the listener as its error.
        Intrinsics.checkNotNullParameter(listener, "$listener");

        try {
            if (error != null) {
                listener.onError(error);
                return;
            }
            Intrinsics.checkNotNullParameter(responseObject, "responseObject");
            // แปลงข้อมูลที่ได้รับเป็น List<Library>
            ArrayList libraries = JsonParsers.instance.fromWrappers(responseObject.getData());
            listener.onDataPagingResponse(
                    libraries instanceof ArrayList ? libraries : null,
                    responseObject.getLinks(),
                    responseObject.getMeta()
            );
        } catch (Exception e) {
            // จัดการกับข้อผิดพลาด
            if (e.getMessage() != null) {
                // The 4 mask leaves the third ErrorResponse field at its default; an exception
                // without a message reaches no listener callback at all.
                listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
            }
            e.printStackTrace();
        } finally {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ฟังก์ชันที่ใช้ในการดึงข้อมูลห้องสมุดของผู้ใช้งานจาก API
     *
     * @param userId ID ของผู้ใช้งานที่ต้องการดึงห้องสมุด
     * @param paginationLinks ข้อมูลลิงก์สำหรับการเลื่อนหน้า
     * @param listener ตัวรับสำหรับ callback ผลลัพธ์
     * @param progressBar ProgressBar สำหรับแสดงสถานะการโหลด
     */
    public final void getUserLibraries(
            String userId,
            @Nullable PagingLinks paginationLinks,
            @NotNull PagingCallback<Library> listener,
            @Nullable ProgressBar progressBar
    ) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        String endpoint = "users/" + userId + "/libraries";

        // สร้าง PagingLinks ใหม่ถ้า paginationLinks เป็น null
        PagingLinks links = paginationLinks == null
                ? PagingLinks.Companion.newInstance(this.context, endpoint)
                : paginationLinks;

        // Same last-page rule as the book variant: no next link, an empty delivery and no network
        // call.
        if (links.getNext() == null) {
            // ถ้าไม่มี next link ให้ส่ง callback แบบ empty
            listener.onError(null);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getNextPagingData(links, (responseObject, error) ->
                onUserLibrariesPage(listener, progressBar, responseObject, error)
        );
    }

    /**
     * ฟังก์ชัน callback สำหรับจัดการกับผลลัพธ์ของห้องสมุดของผู้ใช้งาน
     *
     * @param listener ตัวรับสำหรับ callback ผลลัพธ์
     * @param progressBar ProgressBar สำหรับแสดงสถานะการโหลด
     * @param responseObject ข้อมูลการตอบกลับที่ได้รับ
     * @param error ข้อมูลข้อผิดพลาดที่เกิดขึ้น
     */
    private static final void onUserLibrariesPage(
            PagingCallback<Library> listener,
            ProgressBar progressBar,
            PagingResponse responseObject,
            ErrorResponse error
    ) {
        // As with the book variant, a failed request is passed on as its error; conversion failures
        // without a message are only printed.
        Intrinsics.checkNotNullParameter(listener, "$listener");

        try {
            if (error != null) {
                listener.onError(error);
                return;
            }
            Intrinsics.checkNotNullParameter(responseObject, "responseObject");
            // แปลงข้อมูลที่ได้รับเป็น List<Library>
            ArrayList libraries = JsonParsers.instance.fromWrappers(responseObject.getData());
            listener.onDataPagingResponse(
                    libraries instanceof ArrayList ? libraries : null,
                    responseObject.getLinks(),
                    responseObject.getMeta()
            );
        } catch (Exception e) {
            // จัดการกับข้อผิดพลาด
            if (e.getMessage() != null) {
                listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
            }
            e.printStackTrace();
        } finally {
            // Runs whether conversion succeeded or threw, so the bar shown by getUserLibraries
            // never stays visible.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
