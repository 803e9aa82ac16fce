/*
 * Shows one of four library lists, chosen by the "code" intent extra: new, best or must-read
 * books, or notices. A worker thread downloads XML and parses each libtech element into a HashMap
 * appended to bookArrayList. A posted UI-thread task then wraps that list in ListViewAdapter and
 * sizes the ListView to fit every row. The adapter draws notice rows that open the post in a
 * browser, or book rows with publisher, year and a cover image fetched by ImageDownloader. The
 * fields code, bookArrayList and mAdapter are shared between onCreate, the worker threads and the
 * adapter.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 도서관 도서정보 가져오는 클래스
 *
 */
public class GetBookInformation extends Activity implements View.OnClickListener {
    private ListView listview;
    /**
     * Notice rows use keys "id", "title" and "author"; book rows use "title", "author",
     * "publisher", "year" and "imageurl".
     */
    private ArrayList<HashMap<String, Object>> bookArrayList;
    private ListViewAdapter mAdapter;
    LCCommon LC = new LCCommon();
    /**
     * This stays "" when the extra is missing, so no branch in onCreate matches and the list stays
     * empty.
     */
    String code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LC.MenuSetting(this);

        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        listview = (ListView) findViewById(R.id.bookList);
        bookArrayList = new ArrayList<HashMap<String, Object>>();

        // The lend notice and lend request views are hidden for every list type.
        LinearLayout noticeLayout = (LinearLayout) findViewById(R.id.lendNoticeLayout);
        noticeLayout.setVisibility(View.GONE);

        Button homeBtn = (Button) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(this);

        TextView lendRequestTv = (TextView) findViewById(R.id.requestLendBook);
        lendRequestTv.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            // The null check keeps code as "" rather than null, so the later equals calls cannot
            // throw.
            if (intent.getStringExtra("code") != null) {
                code = intent.getStringExtra("code");
            }
        }

        // 클릭한 버튼에 따라 도서 정보 가져옴
        TextView titleTv = (TextView) findViewById(R.id.adminRoomTitle);
        // "7", "8" and "9" pick a book type for BooksXmlPasing; "10" loads notices. The adapter
        // checks the same "10" value to choose the row style.
        if (code.equals("7")) { // 신착도서
            titleTv.setText(R.string.newbook);
            BooksXmlPasing("NewBook");
        } else if (code.equals("8")) { // 인기도서
            titleTv.setText(R.string.bestbook);
            BooksXmlPasing("BestBook");
        } else if (code.equals("9")) { // 필독도서
            titleTv.setText(R.string.mustreadbook);
            BooksXmlPasing("MustReadBook");
        } else if (code.equals("10")) {
            titleTv.setText(R.string.notice); // 공지사항
            NoticeListXmlParsing();
        }
    } // onCreate() end

    // 공지 사항 파일 읽어옴 (통신은 별도 스레드에서, 목록 표시는 UI 스레드에서)
    public void NoticeListXmlParsing() {
        // The download runs on a new thread, because Android rejects network access on the main
        // thread.
        new Thread(new Runnable() {
            public void run() {
        try {
            URL url = new URL("http://clicker.university.example/Clicker/GetCheongjuNotice");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(url.openStream()));
            // normalize merges adjacent text nodes, so item(0) of an element's children holds its
            // whole text.
            document.getDocumentElement().normalize();

            // Each libtech element becomes one row.
            NodeList items = document.getElementsByTagName("libtech");

            if (items.getLength() > 0) {
                for (int i = 0; i < items.getLength(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Element itemElement = (Element) items.item(i); // 도서 정보 파싱
                    NodeList book_id = itemElement.getElementsByTagName("strId");
                    NodeList book_title = itemElement.getElementsByTagName("strTitle");
                    NodeList book_author = itemElement.getElementsByTagName("strAuthor");

                    // If a tag is missing or empty, a NullPointerException is thrown here or
                    // below. The catch only logs it, so no adapter is set and nothing is shown.
                    book_id = ((Element) book_id.item(0)).getChildNodes();

                    book_title = book_title.item(0).getChildNodes();

                    book_author = book_author.item(0).getChildNodes();

                    map.put("id", book_id.item(0).getNodeValue());
                    map.put("title", book_title.item(0).getNodeValue());
                    map.put("author", book_author.item(0).getNodeValue());

                    // bookArrayList is filled only on this thread, and the UI reads it only after
                    // the post below runs.
                    bookArrayList.add(map);
                }
                        // The adapter and ListView are touched only on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                mAdapter = new ListViewAdapter(GetBookInformation.this, bookArrayList);
                mAdapter.notifyDataSetChanged();
                listview.setAdapter(mAdapter);
                listViewHeightSet(mAdapter, listview);
                            }
                        });
            } else {
                        // An empty result leaves the list blank and explains why with a toast.
                        runOnUiThread(new Runnable() {
                            public void run() {
                LC.clickerToast(GetBookInformation.this, "공지사항 정보가 없습니다.");
            }
                        });
                    }
        } catch (Exception e) {
            // Network or parse failures are only logged: no toast appears and the list stays
            // empty.
            e.printStackTrace();
        }
            }
        }).start();
    } // NoticeListXmlParsing() end

    // 도서관 도서 파일 읽어옴 (통신은 별도 스레드에서, 목록 표시는 UI 스레드에서)
    public void BooksXmlPasing(final String bookType) {
        new Thread(new Runnable() {
            public void run() {
        // bookType is appended to the query string as-is, without encoding.
        String url_str = "http://clicker.university.example/Clicker/GetBookData"
                + "?strType=" + bookType;

        try {
            URL url = new URL(url_str);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(url.openStream()));
            document.getDocumentElement().normalize();

            NodeList items = document.getElementsByTagName("libtech");

            if (items.getLength() > 0) {
                int maxSize = items.getLength();
                // For example, 40 libtech elements give maxSize 15, so only rows 0 to 14 are
                // parsed.
                if (maxSize > 15) { // 15권만 가져옴
                    maxSize = 15;
                }

                for (int i = 0; i < maxSize; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Element itemElement = (Element) items.item(i); // 도서 정보 파싱
                    NodeList book_title = itemElement.getElementsByTagName("strTitle");
                    NodeList book_author = itemElement.getElementsByTagName("strAuthor");
                    NodeList book_publisher = itemElement.getElementsByTagName("strIssue");
                    NodeList book_year = itemElement.getElementsByTagName("strIssueYear");
                    NodeList book_imageUrl = itemElement.getElementsByTagName("strimageUrl");

                    book_title = book_title.item(0).getChildNodes();
                    book_author = book_author.item(0).getChildNodes();
                    book_publisher = book_publisher.item(0).getChildNodes();

                    map.put("title", book_title.item(0).getNodeValue());
                    map.put("author", book_author.item(0).getNodeValue());
                    map.put("publisher", book_publisher.item(0).getNodeValue());

                    // Year and image may be empty elements. Their null first child is stored as
                    // "", while title, author and publisher must have text.
                    if (book_year.item(0).getChildNodes().item(0) != null) {
                        map.put("year", book_year.item(0).getChildNodes().item(0).getNodeValue());
                    } else {
                        map.put("year", "");
                    }

                    if (book_imageUrl.item(0).getChildNodes().item(0) != null) {
                        map.put("imageurl", book_imageUrl.item(0).getChildNodes().item(0).getNodeValue());
                    } else {
                        map.put("imageurl", "");
                    }
                    bookArrayList.add(map);
                }
                        runOnUiThread(new Runnable() {
                            public void run() {
                mAdapter = new ListViewAdapter(GetBookInformation.this, bookArrayList);
                mAdapter.notifyDataSetChanged();
                listview.setAdapter(mAdapter);
                listViewHeightSet(mAdapter, listview);
                            }
                        });
            } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                // Each known type gets its own empty message; any other type shows none.
                if (bookType.equals("NewBook")) {
                    LC.clickerToast(GetBookInformation.this, "신착도서 정보가 없습니다.");
                } else if (bookType.equals("BestBook")) {
                    LC.clickerToast(GetBookInformation.this, "인기도서 정보가 없습니다.");
                } else if (bookType.equals("MustReadBook")) {
                    LC.clickerToast(GetBookInformation.this, "필독도서 정보가 없습니다.");
                }
            }
                        });
                    }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            }
        }).start();
    } // BooksXmlPasing() end

    // ListView Adapter
    public class ListViewAdapter extends BaseAdapter {
        /**
         * The constructor replaces this list with the caller's list object itself, so the adapter
         * and bookArrayList share the same rows.
         */
        private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        /**
         * One downloader instance serves every row of this adapter.
         */
        private final ImageDownloader imageDownloader = new ImageDownloader();

        public ListViewAdapter(Context context, List<HashMap<String, Object>> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index rather than the row map; getView reads mData directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. This is why
            // listViewHeightSet can pass null and still measure a complete row.
            View itemView = getLayoutInflater().inflate(R.layout.listview_item, parent, false);

            TextView bookTitle = (TextView) itemView.findViewById(R.id.bookTitle); // 도서명 표시

            TextView bookAuthor = (TextView) itemView.findViewById(R.id.authorTxt);
            TextView bookLoanDate = (TextView) itemView.findViewById(R.id.loanDateTxt);
            bookTitle.setText((String) mData.get(position).get("title"));

            bookAuthor.setText((String) mData.get(position).get("author"));
            bookLoanDate.setVisibility(View.GONE);

            ImageView bookImg = (ImageView)  itemView.findViewById(R.id.bookImg);

            // Notice rows have no image and can be tapped to open the post.
            if (code.equals("10")) { // 공지사항
                bookImg.setVisibility(View.GONE);

                // 해당 글로 들어가기
                RelativeLayout bookInfoLayout = (RelativeLayout) itemView.findViewById(R.id.bookInfoLayout);
                bookInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's id is appended after the fixed prefix ending in "1_", so id 57
                        // gives an address ending in "1_57".
                        String url = "http://library.university.example/bbs/content/1_" + mData.get(position).get("id");

                        // ACTION_VIEW hands the address to whatever app handles web links, usually
                        // a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                });
            } else { // 인기도서, 신착도서, 필독도서
                TextView bookPublisher = (TextView) itemView.findViewById(R.id.publisherTxt);
                bookPublisher.setVisibility(View.VISIBLE);

                TextView bookYear = (TextView) itemView.findViewById(R.id.yearTxt);
                bookYear.setVisibility(View.VISIBLE);

                bookPublisher.setText((String) mData.get(position).get("publisher"));
                bookYear.setText((String) mData.get(position).get("year"));

                // BooksXmlPasing always stores a string, so the usual no-image case is "". That
                // value skips the download and leaves the image view as inflated.
                if (mData.get(position).get("imageurl") != null) {
                    String imgUrl = mData.get(position).get("imageurl").toString();
                    if (!imgUrl.equals("")) {
                        // 이미지는 백그라운드에서 받고, 받을 때까지(받지 못하면 계속) 기본 이미지를 보인다.
                        bookImg.setImageResource(R.drawable.noimg);
                        imageDownloader.download(imgUrl, bookImg);
                    }
                } else {
                    bookImg.setBackgroundResource(R.drawable.noimg);
                }
            }

            return itemView;
        }
    } // ListViewAdapter end [Adapter 끝]

    /**
     * Gives the ListView the total height of all its rows, so every row is laid out at once. For
     * example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. Every caller here
     * passes at least one row.
     */
    public void listViewHeightSet(Adapter listAdapter, ListView listView) {
        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight = totalHeight + listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1));
        listView.setLayoutParams(params);
    } // listViewHeightSet() end

    /**
     * Parses a different notice feed made of "item" elements with content_id, title and author
     * into the same map keys. It runs the download on the calling thread and updates the list
     * directly, without the worker thread and runOnUiThread used above.
     */
    public void NoticeXmlPasing() {
        try {
            // 공지사항 url
            URL url = new URL("http://library.university.example/openapi/notice?verb=list&bbs_id=1&pn=1&cp=10&apikey=YOUR_API_KEY");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(url.openStream()));
            document.getDocumentElement().normalize();

            NodeList items = document.getElementsByTagName("item");

            if(items.getLength() > 0){
                for(int i = 0; i < items.getLength(); i++){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Element itemElement = (Element) items.item(i); // 도서 정보 파싱
                    NodeList book_id = itemElement.getElementsByTagName("content_id");
                    NodeList book_title = itemElement.getElementsByTagName("title");
                    NodeList book_author = itemElement.getElementsByTagName("author");

                    book_id = ((Element) book_id.item(0)).getChildNodes();

                    book_title = book_title.item(0).getChildNodes();

                    book_author = book_author.item(0).getChildNodes();

                    map.put("id", book_id.item(0).getNodeValue());
                    map.put("title", book_title.item(0).getNodeValue());
                    map.put("author", book_author.item(0).getNodeValue());

                    bookArrayList.add(map);
                }
                mAdapter = new ListViewAdapter(GetBookInformation.this, bookArrayList);
                mAdapter.notifyDataSetChanged();
                listview.setAdapter(mAdapter);
                listViewHeightSet(mAdapter, listview);
            }else{
                LC.clickerToast(GetBookInformation.this, "공지사항 정보가 없습니다.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // NoticeXmlPasing() end

    @Override
    public void onClick(View v) {
        // Only the home button is registered with this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.homeBtn:
                finish();
                break;
        }
    }

    // 뒤로가기 버튼
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and starts ClickerMain. Returning true consumes the key, so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            Intent intent = new Intent(GetBookInformation.this, ClickerMain.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } // onKeyDown() end
}
