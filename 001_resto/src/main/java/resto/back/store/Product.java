/*
 * Holds a product's name, type and the ids of the departments whose menu includes it. The ids are
 * loaded eagerly from their own collection table, so isIncludedInMenu answers from memory without
 * a further query.
 */
package resto.back.store;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * A product of the nomenclature. Its menu departments are the departments whose menu sells it.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class Product extends CachedEntity {
    private String name;

    @NotNull
    @Enumerated(EnumType.STRING)
    private ProductType type;

    /**
     * One row per product and department in Product_menuDepartments; the set starts empty, and the
     * constructor never fills it.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "Product_menuDepartments", joinColumns = @JoinColumn(name = "product"))
    @Column(name = "department")
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Set<Guid> menuDepartmentIds = new HashSet<>();

    protected Product() {
    }

    public Product(Guid id, String name, @NotNull ProductType type) {
        super(id);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @NotNull
    public ProductType getType() {
        return type;
    }

    /**
     * Compares by department id. For example, a product listed for departments A and B answers
     * true for A, false for C, and false for null.
     */
    public boolean isIncludedInMenu(@Nullable DepartmentEntity department) {
        return department != null && menuDepartmentIds.contains(department.getId());
    }
}
