-- The recipe-card database (database ttk, schema dbo) with the tables and columns that the
-- zalvilio.model entities map. Clob and Blob columns are large objects (oid).
CREATE SCHEMA dbo;

CREATE TABLE dbo.Account (ID integer PRIMARY KEY);
CREATE TABLE dbo.TaskOperation (ID integer PRIMARY KEY);
CREATE TABLE dbo.Permission (
    ID_Account integer NOT NULL,
    ID_TaskOperation integer NOT NULL,
    PRIMARY KEY (ID_Account, ID_TaskOperation)
);
CREATE TABLE dbo.DishSubtype (ID integer PRIMARY KEY);
CREATE TABLE dbo.Dish (
    ID integer PRIMARY KEY,
    Name varchar(70),
    DryPhis boolean,
    FatPhis boolean,
    SugarPhis boolean,
    SaltPhis boolean,
    InlinePhis boolean,
    AcidPhis real,
    AlcaliPhis real,
    FreshPhis boolean,
    TypeLossChem boolean,
    DryMinPercent integer,
    HazardWork oid,
    HazardStorage oid,
    ID_DishSubtype integer
);
CREATE TABLE dbo.DishLoss (
    ID integer PRIMARY KEY,
    Name varchar(80),
    DryLoss integer,
    FiberLoss integer,
    FatLoss integer,
    MonosLoss integer,
    StarchLoss integer,
    KilocaloriesLoss integer,
    ID_DishSubtype integer
);
CREATE TABLE dbo.FatControl (ID integer PRIMARY KEY);
CREATE TABLE dbo.Microbiology (ID integer PRIMARY KEY);
CREATE TABLE dbo.ProjectTTK (
    ID integer PRIMARY KEY,
    NumberTTK integer,
    Name varchar(80),
    DateEnd timestamp,
    DryPhischem boolean,
    FatPhischem boolean,
    SugarPhischem boolean,
    SaltPhischem boolean,
    InlinePhischem boolean,
    AcidPhischem boolean,
    AlcaliPhischem boolean,
    FreshPhischem boolean,
    Note varchar(128),
    Description oid,
    Requirements oid,
    Appearance varchar(254),
    Color varchar(254),
    Consistence varchar(254),
    Taste varchar(254),
    TypeCalcPhischem smallint,
    DocumentTTK oid,
    ID_Microbiology integer,
    ID_FatControl integer,
    ID_Dish integer,
    ID_DishLoss integer,
    ID_AccountSign2 integer,
    ID_AccountSign1 integer,
    ID_Author integer
);
CREATE TABLE dbo.ControlAct (ID integer PRIMARY KEY, ID_ProjectTTK integer);
CREATE TABLE dbo.PlanMenuCont (ID integer PRIMARY KEY, ID_ProjectTTK integer);
CREATE TABLE dbo.Semiproduct (ID integer PRIMARY KEY, ID_ProjectTTK integer);
CREATE TABLE dbo.Menu (ID integer PRIMARY KEY);
CREATE TABLE dbo.MenuContent (
    ID integer PRIMARY KEY,
    DenseDoneWeight real,
    LiquidDoneWeight integer,
    ExtraCharge real,
    ID_ProjectTTK integer,
    ID_Menu integer
);
CREATE TABLE dbo.RawSubgroup (ID integer PRIMARY KEY);
CREATE TABLE dbo.Raw (
    ID integer PRIMARY KEY,
    Name varchar(50),
    Dry real,
    Fiber real,
    Fat real,
    Monos real,
    Starch real,
    Kilocalories real,
    Liquid boolean,
    NormDoc varchar(50),
    Price real,
    Description oid,
    Preparation oid,
    ID_Account integer,
    ID_RawSubgroup integer,
    ID_ProjectTTK integer
);
CREATE TABLE dbo.RawException (ID integer PRIMARY KEY, ID_Raw integer);
CREATE TABLE dbo.RawLoss (ID integer PRIMARY KEY, ID_Raw integer);
CREATE TABLE dbo.RawNested (ID integer PRIMARY KEY, ID_Raw integer);
CREATE TABLE dbo.TmpNested (ID integer PRIMARY KEY, ID_NewRaw integer);
CREATE TABLE dbo.ComponentSet (
    ID integer PRIMARY KEY,
    ID_RawLoss integer,
    ID_ProjectTTK integer,
    ID_Semiproduct integer,
    Note varchar(128),
    FatCalc boolean,
    SugarCalc boolean,
    PowerCalc boolean
);
CREATE TABLE dbo.CmpWeight (ID integer PRIMARY KEY, ID_ComponentSet integer);
CREATE TABLE dbo.Replacement (ID integer PRIMARY KEY, ID_ComponentSet integer);
