/*
 * Builds a fixed, in-memory settings menu: a list of titled groups, most holding MenuItem entries
 * that carry only a display title. The constructor runs buildMenu, which appends eleven groups in
 * a fixed order, so group indices 0 to 10 and item indices within a group follow the order of the
 * add calls. No item is checked here, so every checked flag keeps Java's default of false.
 */
package com.seltalio.lt.b;

import android.content.Context;

import java.util.ArrayList;

/**
 * Groups are read by list position, so inserting or reordering one shifts the index of every later
 * group.
 */
public class SettingsMenu extends ArrayList<MenuGroup>{

    public SettingsMenu(Context context){
        buildMenu();
    }

    /**
     * Appends rather than replaces, so a second call on the same instance adds all eleven groups
     * again, giving 22.
     */
    public void buildMenu(){

        MenuGroup group;

        // パッケージ操作
        group = new MenuGroup();
        // Like the next group, this one gets no items and sits at index 0; every later add to
        // group.items relies on a new MenuGroup already holding a usable items collection.
        group.title = "パッケージ操作";
        add(group);

        // 回線切替
        group = new MenuGroup();
        group.title = "回線切替";
        add(group);


        // デコード
        group = new MenuGroup();
        // The decode group sits at index 2 and gets five items, at item indices 0 to 4 in add
        // order.
        group.title = "デコードを再生する";
        MenuItem item;

        item = new MenuItem();
        item.title = "インテリジェントなデコード";
        group.items.add(item);

        item = new MenuItem();
        item.title = "デコードをお勧めします";
        group.items.add(item);

        item = new MenuItem();
        item.title = "ソフトソリューション";
        group.items.add(item);

        item = new MenuItem();
        item.title = "ハードソリューション";
        group.items.add(item);

        item = new MenuItem();
        item.title = "ネイティブデコード";
        group.items.add(item);
        add(group);

        // カットオフ
        group = new MenuGroup();
        // The cutoff group, index 3, has ten items: item 0, then nine entries ordered by the
        // leading number (30k, 50k, 70k) and within each by seconds (5, 10, 15), so an entry's
        // index is 1 + 3 × number slot + seconds slot; for example 50k and 10 seconds gives 1 + 3
        // + 1 = 5.
        group.title = "カットオフ制御";
        MenuItem cutoff;

        cutoff = new MenuItem();
        cutoff.title = "关闭断流重载";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "30k以下 5秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "30k以下10秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "30k以下15秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "50k以下 5秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "50k以下10秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "50k以下15秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "70k以下 5秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "70k以下10秒";
        group.items.add(cutoff);

        cutoff = new MenuItem();
        cutoff.title = "70k以下15秒";
        group.items.add(cutoff);
        add(group);

        // 画面比率
        group = new MenuGroup();
        // The screen ratio group, index 4, has six items; 4 : 3 is item 2 and 16 : 9 is item 3,
        // with the spaces around the colon part of each title.
        group.title = "画面比率";
        MenuItem size;

        size = new MenuItem();
        size.title = "フルスクリーン";
        group.items.add(size);

        size = new MenuItem();
        size.title = "原始";
        group.items.add(size);

        size = new MenuItem();
        size.title = "4 : 3";
        group.items.add(size);

        size = new MenuItem();
        size.title = "16 : 9";
        group.items.add(size);

        size = new MenuItem();
        size.title = "垂直ミラーリング";
        group.items.add(size);

        size = new MenuItem();
        size.title = "水平ミラーリング";
        group.items.add(size);
        add(group);

        // 再生速度
        group = new MenuGroup();
        // The speed group, index 5, holds decimal strings from 0.5 to 2.0, with 1.0 at item index
        // 2.
        group.title = "再生速度";
        MenuItem speed;

        speed = new MenuItem();
        speed.title = "0.5";
        group.items.add(speed);

        speed = new MenuItem();
        speed.title = "0.75";
        group.items.add(speed);

        speed = new MenuItem();
        speed.title = "1.0";
        group.items.add(speed);

        speed = new MenuItem();
        speed.title = "1.25";
        group.items.add(speed);

        speed = new MenuItem();
        speed.title = "1.5";
        group.items.add(speed);

        speed = new MenuItem();
        speed.title = "2.0";
        group.items.add(speed);
        add(group);

        // タイムアウトジャンプ
        group = new MenuGroup();
        group.title = "タイムアウトジャンプ";
        MenuItem timeout;

        timeout = new MenuItem();
        // The timeout group, index 6, has six titles in 5-second steps up to 30; the leading space
        // gives this title the same length as the two-digit ones, as in the cutoff titles.
        timeout.title = " 5秒";
        group.items.add(timeout);

        timeout = new MenuItem();
        timeout.title = "10秒";
        group.items.add(timeout);

        timeout = new MenuItem();
        timeout.title = "15秒";
        group.items.add(timeout);

        timeout = new MenuItem();
        timeout.title = "20秒";
        group.items.add(timeout);

        timeout = new MenuItem();
        timeout.title = "25秒";
        group.items.add(timeout);

        timeout = new MenuItem();
        timeout.title = "30秒";
        group.items.add(timeout);
        add(group);

        // 設定を適用する
        group = new MenuGroup();
        // This group, index 7, holds eleven items, from autoStart at item 0 to quickExit at item
        // 10.
        group.title = "設定を適用する";

        MenuItem autoStart = new MenuItem();
        autoStart.title = "ソフトウェアは自動的に起動します";
        group.items.add(autoStart);

        MenuItem netSpeed = new MenuItem();
        netSpeed.title = "ネットワーク速度を表示します";
        group.items.add(netSpeed);

        MenuItem gravity = new MenuItem();
        gravity.title = "重力スピンスクリーン";
        group.items.add(gravity);

        MenuItem clock = new MenuItem();
        clock.title = "時計が長い";
        group.items.add(clock);

        MenuItem reverseByScroll = new MenuItem();
        reverseByScroll.title = "切替反転する";
        group.items.add(reverseByScroll);

        MenuItem crossClassify = new MenuItem();
        crossClassify.title = "チャンネルを変更する";
        group.items.add(crossClassify);

        MenuItem numberDuration = new MenuItem();
        numberDuration.title = "チャンネル番号時長";
        group.items.add(numberDuration);

        MenuItem floating = new MenuItem();
        // This title ends with a full-width space, so any exact comparison against it has to
        // include that character.
        floating.title = "小窓再生　";
        group.items.add(floating);

        MenuItem agent = new MenuItem();
        agent.title = "Head-Agent";
        group.items.add(agent);

        MenuItem epgApi = new MenuItem();
        epgApi.title = "EPG接続口";
        group.items.add(epgApi);

        MenuItem quickExit = new MenuItem();
        quickExit.title = "クイック終了";
        group.items.add(quickExit);

        add(group);

        // バックグラウンドデータ
        group = new MenuGroup();
        // The background-data group, index 8, holds six items, from updateList at 0 to adminPage
        // at 5.
        group.title = "バックグラウンドデータ";
        MenuItem updateList = new MenuItem();
        updateList.title = "プログラムリストを更新する";
        group.items.add(updateList);

        MenuItem clear = new MenuItem();
        clear.title = "すべてのデータを消去する";
        group.items.add(clear);

        MenuItem syncList = new MenuItem();
        syncList.title = "クラウドリストを同期する";
        group.items.add(syncList);

        MenuItem switchAccount = new MenuItem();
        switchAccount.title = "アカウントの切り替えを承認する";
        group.items.add(switchAccount);

        MenuItem address = new MenuItem();
        address.title = "アドレスを表示する";
        group.items.add(address);

        MenuItem adminPage = new MenuItem();
        adminPage.title = "管理画面を開く";
        group.items.add(adminPage);

        add(group);

        // シールド分類
        group = new MenuGroup();
        // The last two groups, indices 9 and 10, also get no items.
        group.title = "シールド分類";
        add(group);

        // 県の選択
        group = new MenuGroup();
        group.title = "県の選択";
        add(group);
    }

}
