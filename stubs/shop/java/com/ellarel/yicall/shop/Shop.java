/*
 * Stands in for the database of the yicall shop's server (see ShopServer): the in-memory state
 * the stand-in server works on, seeded from stubs/shop/data.json and the pictures in
 * stubs/shop/files/. Fields are public so that tests can read and set the state.
 */
package com.ellarel.yicall.shop;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Shop {
    public static class Row { public String id; }
    public static class Company extends Row { public String name, phone; }
    public static class Area extends Row { public String name, companyId; }
    /** A building ("area address"). */
    public static class Building extends Row { public String name, areaId; }
    public static class Property { public String id, name, content; }
    public static class Category extends Row {
        public String text, parentId = "", pictureId = "";
        public List<Property> properties = new ArrayList<Property>();
    }
    public static class PriceRange { public int minCount, maxCount; public double price; }
    /** A goods item; night-shop goods carry the buildingId of their shop. */
    public static class Goods extends Row {
        public String name, subTitle = "", categoryId, unit, description = "", buildingId;
        public double price, costPrice;
        public int stock, saleCount;
        public List<String> pictures = new ArrayList<String>();
        public Map<String, String> props = new HashMap<String, String>();
        public List<PriceRange> priceList = new ArrayList<PriceRange>();

        /** The unit price for a count, from the price ranges (maxCount 0 = no upper bound). */
        public double priceFor(int count) {
            for (PriceRange r : priceList) {
                if (count >= r.minCount && (r.maxCount == 0 || count <= r.maxCount)) {
                    return r.price;
                }
            }
            return price;
        }
    }
    public static class NightShop { public String buildingId, shopName, phone, welcome; public double hours; }
    public static class PointLog { public String count, reasonTypeName, createDate; public int currentCount; }
    public static class Letter extends Row { public String content, createTime, stauts; }
    public static class Address extends Row {
        public String firstName, phone, companyId, areaId, areaAddressId, address = "";
        public boolean isDefault;
    }
    public static class Suggest { public String content, phoneNumber, replyContent = "", createDate; }
    /** A buyer; password holds the lower-case hex MD5 of the password. Carts map goodsId to count. */
    public static class Buyer extends Row {
        public String phone, name, password, referrer, companyId;
        public int points;
        public List<PointLog> pointLogs = new ArrayList<PointLog>();
        public List<Letter> letters = new ArrayList<Letter>();
        public List<Address> addresses = new ArrayList<Address>();
        public List<String> collections = new ArrayList<String>();
        public List<Suggest> suggests = new ArrayList<Suggest>();
        public Map<String, Integer> cart = new LinkedHashMap<String, Integer>();
        public Map<String, Integer> nightCart = new LinkedHashMap<String, Integer>();
    }
    public static class Line { public String goodsId, name, pictureId; public double price; public int quantity; }
    public static class Comment { public int goodsValue, speedValue, serviceValue; public String content = ""; }
    /** An order; orderType is order, reservedOrder or nightShop; orderState a Status name. */
    public static class Order extends Row {
        public String code, buyerId, orderType, orderState, payType, createTime, reservedTime, courierPhone,
                receiverId, remark;
        public int limitTime;
        public Integer isRefund;
        public boolean isComment, isClientPay;
        public List<Line> lines = new ArrayList<Line>();
        public Comment comment;

        public double total() {
            double t = 0;
            for (Line l : lines) {
                t += l.price * l.quantity;
            }
            return Math.round(t * 100) / 100.0;
        }
    }
    public static class App { public String osType, appType, description; public int versions, leastVersion; public boolean isForce; }
    /** An H5 bundle: appType "" is the yicall bundle, "PointMall" the cs one; name names its zip. */
    public static class H5 { public String appType, name, version; public boolean isForceUpdate; }
    public static class Settings { public String sendUpPrice = "0"; public int limitTime = 30; }

    public Settings settings = new Settings();
    public List<App> apps = new ArrayList<App>();
    public List<H5> h5 = new ArrayList<H5>();
    public List<Company> companies = new ArrayList<Company>();
    public List<Area> areas = new ArrayList<Area>();
    public List<Building> areaAddresses = new ArrayList<Building>();
    public List<Category> categories = new ArrayList<Category>();
    public List<Goods> goods = new ArrayList<Goods>();
    public List<String> hotKeywords = new ArrayList<String>();
    public List<NightShop> nightShops = new ArrayList<NightShop>();
    public List<Goods> nightGoods = new ArrayList<Goods>();
    public List<Buyer> buyers = new ArrayList<Buyer>();
    public List<Order> orders = new ArrayList<Order>();
    /** The last verify code issued to each phone. */
    public Map<String, String> verifyCodes = new HashMap<String, String>();
    /** Session id (cookie JSESSIONID) to buyer id. */
    public Map<String, String> sessions = new HashMap<String, String>();
    /** Path and query of each REST request, as a web server's access log keeps them. */
    public List<String> requests = new CopyOnWriteArrayList<String>();
    /** Stored files (seed pictures and uploads) by id. */
    public Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Counter for new ids. */
    public int seq = 100;

    public static Shop load(File dir) throws IOException {
        String json = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
        Shop s = new Gson().fromJson(json, Shop.class);
        for (Buyer b : s.buyers) {
            b.password = md5(b.password);
        }
        File[] pictures = new File(dir, "files").listFiles();
        if (pictures != null) {
            for (File f : pictures) {
                String n = f.getName();
                s.files.put(n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n, Files.readAllBytes(f.toPath()));
            }
        }
        return s;
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String newId(String prefix) {
        return prefix + (++seq);
    }

    /** The row with that id in a list, or null. */
    public static <T extends Row> T find(List<T> rows, String id) {
        for (T r : rows) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    public Buyer buyerByPhone(String phone) {
        for (Buyer b : buyers) {
            if (b.phone.equals(phone)) {
                return b;
            }
        }
        return null;
    }

    public Goods goods(String id, boolean night) {
        return find(night ? nightGoods : goods, id);
    }
}
