DROP VIEW IF EXISTS sqldb_cheap_product CASCADE;
DROP TABLE IF EXISTS sqldb_product_tag, sqldb_tag, sqldb_product, sqldb_category, sqldb_log, sqldb_stock CASCADE;
DROP SEQUENCE IF EXISTS sqldb_seq;
CREATE TABLE sqldb_category (id INTEGER PRIMARY KEY, name VARCHAR(50), parent_id INTEGER);
CREATE TABLE sqldb_product (id INTEGER PRIMARY KEY, name VARCHAR(50), price NUMERIC(10,2), category_id INTEGER, code VARCHAR(20), created TIMESTAMP);
CREATE TABLE sqldb_tag (id INTEGER PRIMARY KEY, name VARCHAR(50));
CREATE TABLE sqldb_product_tag (product_id INTEGER, tag_id INTEGER);
CREATE TABLE sqldb_log (message VARCHAR(100));
CREATE TABLE sqldb_stock (product_id INTEGER, category_id INTEGER, amount INTEGER);
CREATE SEQUENCE sqldb_seq;
INSERT INTO sqldb_category VALUES (1, 'Root', NULL), (2, 'Phones', 1), (3, 'Laptops', 1), (4, 'Smart', 2);
INSERT INTO sqldb_product (id, name, price, category_id, code) VALUES
    (1, 'Alpha', 100.00, 2, 'a1'), (2, 'Beta', 250.50, 2, 'b2'), (3, 'Gamma', 999.99, 3, 'g3');
INSERT INTO sqldb_tag VALUES (1, 'new'), (2, 'sale'), (3, 'top');
INSERT INTO sqldb_product_tag VALUES (1, 1), (1, 2), (2, 3);
INSERT INTO sqldb_stock VALUES (1, 2, 5), (2, 3, 7);
